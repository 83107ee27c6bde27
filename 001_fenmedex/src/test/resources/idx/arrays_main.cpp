// Posts the constraints of arrays.idx and prints the domains after propagation.
#include "arrays.hh"
#include <iostream>

struct S : Space {
  S(void) {}
  S(S& s) : Space(s) {}
  Space* copy(void) { return new S(*this); }
};

int main(void) {
  S s;
  IntVar i(s, 0, 4), v(s, 5, 7), sum(s, -20, 20), q(s, 0, 2), a(s, 0, 1), r(s, 0, 9);
  IntVarArgs x({IntVar(s, 0, 2), IntVar(s, 1, 3)});
  elem(s, i, IntArgs({3, 5, 9, 7, 5}), v);
  lin(s, x, IntArgs({2, 3}), sum);
  transition(s, q, a, r, {IntArgs({1, 2}), IntArgs({4, 2}), IntArgs({8, 9})});
  differ(s, i, v);
  IntVar m(s, 0, 9), y(s, IntSet({1, 4, 7})), b(s, 2, 9);
  above(s, m, y, b);
  s.status();
  std::cout << i << " " << v << " " << sum << " " << r << " " << m << std::endl;
  rel(s, r, IRT_GQ, 8);
  s.status();
  std::cout << q << std::endl;
}
